package app.fonts;

/** Receives the result of a font fetch: the typeface, or a result code (0 is success). */
interface FontResultCallback {
    /**
     * Package-private, so only classes in app.fonts can implement this callback.
     */
    void onResult(FontLoader.FontResult result);
}
