package edu.kit.iti.formal.kuromasu;

/**
 * Represents all possible values that are associated with a field.
 */
public enum FieldValue {
    /**
     * Every cell of a newly constructed Solution starts as NOT_SET.
     */
    NOT_SET,
    WHITE,
    BLACK
}
