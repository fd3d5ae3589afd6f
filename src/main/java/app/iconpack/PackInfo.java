/*
 * Immutable pair of a pack id and its display label, with non-null checks at construction and with
 * equality, hashing and text form all built from both fields.
 */
package app.iconpack;

import kotlin.jvm.internal.Intrinsics;

public final class PackInfo {
    private final String packId;
    private final String packLabel;

    public PackInfo(String id, String label) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(label, "label");
        this.packId = id;
        this.packLabel = label;
    }

    public final String getPackId() {
        return packId;
    }

    public final String getPackLabel() {
        return packLabel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PackInfo)) {
            return false;
        }
        PackInfo other = (PackInfo) o;
        if (!Intrinsics.areEqual(this.packId, other.packId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.packLabel, other.packLabel)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Multiplies the id hash by 31 and adds the label hash, so equal pairs hash alike; both
        // fields are checked non-null in the constructor, so no null handling is needed here.
        return this.packId.hashCode() * 31 + this.packLabel.hashCode();
    }

    @Override
    public String toString() {
        return "PackInfo(id=" + this.packId + ", label=" + this.packLabel + ")";
    }
}
