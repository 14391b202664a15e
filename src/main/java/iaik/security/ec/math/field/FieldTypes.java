package iaik.security.ec.math.field;

/**
 * The kinds of finite fields.
 */
public enum FieldTypes {
  /**
   * A field reports its kind through getFieldType; PrimeField, for example, reports PRIME_FIELD.
   */
  PRIME_FIELD, BINARY_FIELD, EXTENSION_FIELD
}
