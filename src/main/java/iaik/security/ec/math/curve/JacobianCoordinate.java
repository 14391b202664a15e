/*
 * Holds a Jacobian projective coordinate triple. Equality is decided on the represented point,
 * treating x as X/Z² and y as Y/Z³, without any field inversion. duplicate, copy and clone all
 * clone the three elements.
 */
package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.GenericFieldElement;

class JacobianCoordinate extends ProjectiveCoordinate
{

  public JacobianCoordinate(GenericFieldElement x, GenericFieldElement y, GenericFieldElement z)
  {
    super(x, y, z);
  }

  public JacobianCoordinate(GenericFieldElement x, GenericFieldElement y)
  {
    // Z defaults to one, so the pair is used as given.
    super(x, y, x.getField().getOne());
  }

  @Override
  public GenericFieldElement getZ()
  {
    // Returns a clone, so the caller cannot alter the stored Z.
    return this.zCoord.clone();
  }

  @Override
  public int hashCode()
  {
    return (this.yCoord.hashCode() << 24) + (this.zCoord.hashCode() << 8) + this.xCoord.hashCode() + 1;
  }

  public JacobianCoordinate duplicate()
  {
    return new JacobianCoordinate(this.xCoord.clone(), this.yCoord.clone(), this.zCoord.clone());
  }

  @Override
  public boolean equals(Object o)
  {
    if (o == this)
    {
      return true;
    }
    if (o == null || !(o instanceof JacobianCoordinate))
    {
      return false;
    }

    JacobianCoordinate other = (JacobianCoordinate) o;
    // Cross-multiplied tests X1·Z2² = X2·Z1² and Y1·Z2³ = Y2·Z1³. For example, (λ²X, λ³Y, λZ)
    // equals (X, Y, Z) for nonzero λ.
    GenericFieldElement z2 = this.zCoord.squareOutOfPlace();
    GenericFieldElement otherZ2 = other.zCoord.squareOutOfPlace();

    if (!this.xCoord.multiplyOutOfPlace(otherZ2).equals(other.xCoord.multiplyOutOfPlace(z2)))
    {
      return false;
    }
    GenericFieldElement z3 = z2.multiply(this.zCoord);
    return otherZ2.multiply(other.zCoord).multiply(this.yCoord).equals(z3.multiply(other.yCoord));
  }

  @Override
  public ProjectiveCoordinate copy()
  {
    return this.duplicate();
  }

  @Override
  public JacobianCoordinate clone()
  {
    return this.duplicate();
  }
}
