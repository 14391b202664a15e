/*
 * Holds a projective coordinate triple over a binary field; its getters hand out clones, so
 * callers cannot change the stored elements through them. Equality compares the represented
 * points, not the raw triples: X/Z and Y/Z² are matched by cross-multiplication. duplicate, copy
 * and clone all build a new triple from clones of the three elements.
 */
package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.BinaryFieldElement;
import iaik.security.ec.math.field.GenericFieldElement;

class BinaryCoordinate extends ProjectiveCoordinate
{

  public BinaryCoordinate(
      BinaryFieldElement x,
      BinaryFieldElement y,
      BinaryFieldElement z)
  {
    super(x, y, z);
  }

  public BinaryCoordinate(BinaryFieldElement x, BinaryFieldElement y)
  {
    // Without a given Z, Z is one, so the pair (x, y) is stored as already normalised.
    super(x, y, x.getField().getOne());
  }

  @Override
  public GenericFieldElement getX()
  {
    return this.copyX();
  }

  public BinaryFieldElement copyX()
  {
    return ((BinaryFieldElement) this.xCoord).clone();
  }

  @Override
  public GenericFieldElement getY()
  {
    return this.copyY();
  }

  public BinaryFieldElement copyY()
  {
    return ((BinaryFieldElement) this.yCoord).clone();
  }

  @Override
  public GenericFieldElement getZ()
  {
    return this.copyZ();
  }

  public BinaryFieldElement copyZ()
  {
    return ((BinaryFieldElement) this.zCoord).clone();
  }

  @Override
  public int hashCode()
  {
    return (this.yCoord.hashCode() << 24) + (this.zCoord.hashCode() << 8) + this.xCoord.hashCode() + 2;
  }

  @Override
  public boolean equals(Object o)
  {
    if (o == this)
    {
      return true;
    }
    else if (o == null || !(o instanceof BinaryCoordinate))
    {
      return false;
    }
    BinaryCoordinate other = (BinaryCoordinate) o;

    // Cross-multiplied tests X1·Z2 = X2·Z1 and Y1·Z2² = Y2·Z1² avoid any inversion. For example,
    // (λX, λ²Y, λZ) equals (X, Y, Z) for any nonzero λ.
    if (!this.xCoord.multiplyOutOfPlace(other.zCoord).equals(other.xCoord.multiplyOutOfPlace(this.zCoord)))
    {
      return false;
    }
    GenericFieldElement z2 = this.zCoord.squareOutOfPlace();
    return other.zCoord.squareOutOfPlace().multiply(this.yCoord).equals(z2.multiply(other.yCoord));
  }

  public BinaryCoordinate duplicate()
  {
    return new BinaryCoordinate(
        this.copyX(),
        this.copyY(),
        this.copyZ());
  }

  @Override
  public ProjectiveCoordinate copy()
  {
    return this.duplicate();
  }

  @Override
  public BinaryCoordinate clone()
  {
    return this.duplicate();
  }
}
