// Stand-in for Minecraft 1.21.1's ResourceLocation: a namespaced id such as minecraft:overworld.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    public static ResourceLocation tryParse(String id) {
        int colon = id.indexOf(':');
        // A leading colon fails here; Minecraft reads ":foo" as minecraft:foo.
        String namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = id.substring(colon + 1);
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9/._-]+")) {
            return null;
        }
        return new ResourceLocation(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
