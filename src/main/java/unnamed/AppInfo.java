/*
 * Holds a package name, a label and a Drawable icon as mutable fields with a getter and setter for
 * each; the setters store the given reference without checks.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public class AppInfo {
    String packageName;
    String label;
    Drawable icon;

    public String getPackageName() {
        return packageName;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setPackageName(String package_name) {
        this.packageName = package_name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }
}
