package proj.syjt2.english;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
