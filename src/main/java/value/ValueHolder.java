package value;

/**
 * An object that has a value property.
 */
public interface ValueHolder {
    /**
     * The interface fixes no range or meaning for the value.
     */
    int getValue();
}
