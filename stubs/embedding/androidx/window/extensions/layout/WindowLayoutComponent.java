// Stand-in for the device library's androidx.window.extensions.layout.WindowLayoutComponent, which
// a device supplies at run time and no registry serves. Compile only: no member is called.
package androidx.window.extensions.layout;

/**
 * Declares no members, unlike the real interface.
 */
public interface WindowLayoutComponent {
}
