/*
 * Comparator with two orders chosen by mode. Mode 0 sorts Loja objects by nome, ignoring case. Any
 * other mode sorts File objects by name in descending order.
 */
package app.ui;

import app.model.Loja;

import java.io.File;
import java.util.Comparator;

public final class SortingComparator implements Comparator {
    public final int mode;

    public SortingComparator(int i) {
        this.mode = i;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        switch (this.mode) {
            case 0:
                Loja loja1 = (Loja) o1;
                Loja loja2 = (Loja) o2;
                String str = loja1.nome;
                String str2 = loja2.nome;
                // For example, "abc" against "ABD" gives a negative result, so "abc" comes first.
                // A null nome throws.
                return str.compareToIgnoreCase(str2);
            default:
                // Files in descending name order
                File file1 = (File) o1;
                File file2 = (File) o2;
                // The arguments are swapped to reverse the order, so "b.txt" sorts before "a.txt".
                // The comparison is case-sensitive.
                return file2.getName().compareTo(file1.getName());
        }
    }
}
