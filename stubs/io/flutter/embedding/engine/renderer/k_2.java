package io.flutter.embedding.engine.renderer;

/** Stand-in for the Flutter renderer's UI-display listener: a() when Flutter UI is displayed, b() when it no longer is. */
public interface k_2 {
    void a();

    void b();
}
