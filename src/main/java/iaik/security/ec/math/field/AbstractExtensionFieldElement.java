/*
 * Turns an element at any tower level into its prime-field coefficients and serializes those
 * coefficients as one byte string. getValuesRecursive walks the coefficient tree depth-first, and
 * toByteArray concatenates each coefficient's encoding in that order.
 */
package iaik.security.ec.math.field;

import java.util.ArrayList;

abstract class AbstractExtensionFieldElement implements ExtensionFieldElement {

    /**
     * Depth-first walk: prime coefficients are appended as they are reached, so the order of
     * getValues is kept at every level of the tower.
     */
    private void collectPrimeElements(ArrayList<PrimeFieldElement> elements, GenericFieldElement element) {
        if (element instanceof PrimeFieldElement) {
            elements.add((PrimeFieldElement) element);
        } else {
            ExtensionFieldElement extensionElement = (ExtensionFieldElement) element;
            GenericFieldElement[] subElements = extensionElement.getValues();
            for (GenericFieldElement subElement : subElements) {
                collectPrimeElements(elements, subElement);
            }
        }
    }

    @Override
    public PrimeFieldElement[] getValuesRecursive() {
        ArrayList<PrimeFieldElement> elements = new ArrayList<PrimeFieldElement>();
        collectPrimeElements(elements, this);
        return elements.toArray(new PrimeFieldElement[0]);
    }

    @Override
    public byte[] toByteArray() {
        PrimeFieldElement[] subElements = getValuesRecursive();
        byte[] firstSubElement = subElements[0].toByteArray();

        // Each slot is sized by the first coefficient's encoding, e.g. a quadratic element whose
        // two prime coefficients encode to 32 bytes each gives 64 bytes.
        int lengthOfSubElement = firstSubElement.length;
        byte[] out = new byte[lengthOfSubElement * subElements.length];

        System.arraycopy(firstSubElement, 0, out, 0, lengthOfSubElement);

        for (int i = 1; i < subElements.length; i++) {
            System.arraycopy(subElements[i].toByteArray(), 0, out, i * lengthOfSubElement, lengthOfSubElement);
        }

        return out;
    }

    @Override
    public abstract AbstractExtensionFieldElement clone();
}
