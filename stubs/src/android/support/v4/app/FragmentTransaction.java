// Stand-in for a support-library class that Glide 3.7.0 names, for the JVM's verifier under
// Robolectric (Android checks such names only when they run, and the app never runs them): see
// stubs/README.md. Only the name is needed.
package android.support.v4.app;

public abstract class FragmentTransaction {}
