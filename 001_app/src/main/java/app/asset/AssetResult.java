package app.asset;

/** What AssetLoader got for an asset. */
public class AssetResult {
    private final AssetHandle handle;

    public AssetResult(AssetHandle handle) {
        this.handle = handle;
    }

    /**
     * Set once at construction; a failure shows as handle.isFailed().
     */
    public AssetHandle getHandle() {
        return handle;
    }
}
