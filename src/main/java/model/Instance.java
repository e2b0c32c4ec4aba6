package model;

/**
 * What an {@link base.BaseFactory} creates.
 */
public interface Instance {
}
