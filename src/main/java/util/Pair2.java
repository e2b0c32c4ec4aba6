package util;

/**
 * Every instance hashes to 0 and prints alike, which agrees with equals.
 */
public final class Pair2<F, S> {

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair2)) {
            return false;
        }
        // Pairs hold no values, so any two pairs are equal
        return true;
    }

    @Override
    public String toString() {
        return "Pair{null null}";
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
