/*
 * Bundles a name, id, level and class into a key whose equality and hash depend only on the simple
 * name of type.
 */
package app.session;

public final class NavigationKey {
    public String name;

    public int id;

    public int level;

    public Class<?> type;

    /** constroi a chave especificada */
    public NavigationKey(String name, int id, int level, Class<?> type) {
        this.name = name;
        this.id = id;
        this.level = level;
        this.type = type;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        // This matches equals. Keys with different names, ids or levels compare equal and share a
        // hash when their types have the same simple name, even in different packages. A null type
        // hashes to 31.
        int result = prime + ((this.type == null) ? 0 : this.type.getSimpleName().hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (this.getClass() != obj.getClass()) return false;
        NavigationKey other = (NavigationKey) obj;
        // chaves são comparadas apenas pelo nome simples do tipo
        if (this.type == null) {
            if (other.type != null) return false;
        }
        else if (other.type == null || !this.type.getSimpleName().equals(other.type.getSimpleName())) return false;
        return true;
    }
}
