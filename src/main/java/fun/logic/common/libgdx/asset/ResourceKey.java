/*
 * Typed asset keys, each giving a key and a path. The sub-interfaces mark the asset kind so
 * Resources' overloads pick the right asset type. Region, regions and particle keys also name
 * their source atlas.
 */
package fun.logic.common.libgdx.asset;

public interface ResourceKey {
    String getKey();
    String getPath();

    interface Atlas extends ResourceKey{}
    interface Texture extends ResourceKey{}
    interface Raw extends ResourceKey{}
    interface BitmapFont extends ResourceKey{}
    interface Region extends ResourceKey{
        Atlas getAtlas();
    }
    interface Regions extends ResourceKey{
        Atlas getAtlas();
    }
    interface Particle extends ResourceKey{
        Atlas getAtlas();
    }
    interface Sound extends ResourceKey{
        /**
         * Milliseconds that Resources.playSound waits after the last play.
         */
        long getDuration();
    }

    interface Strings extends ResourceKey{}
}
