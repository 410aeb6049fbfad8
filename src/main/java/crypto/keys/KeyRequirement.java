/*
 * Three levels of need, declared in order: required, recommended, optional.
 */
package crypto.keys;

public enum KeyRequirement {

    REQUIRED,
    RECOMMENDED,
    OPTIONAL
}
