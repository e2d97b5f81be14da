package unnamed;

public class Vector3
{

  public int x, y, z;

  public Vector3()
  {
  }

  /**
   * Copies the three components. The two vectors stay separate objects.
   */
  public void set( Vector3 v )
  {
    x = v.x;
    y = v.y;
    z = v.z;
  }

  // Squared distance on the x/z plane only
  public int distanceSquared( Vector3 o )
  {
    return (x-o.x)*(x-o.x)+(z-o.z)*(z-o.z);
  }

  public String toString()
  {
    return "("+x+", "+y+", "+z+")";
  }

}
