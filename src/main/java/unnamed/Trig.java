package unnamed;

public class Trig
{

  // A whole circle is 1000 units; only the angles used by the game are known.

  public static int sin( int i )
  {
    while ( i < 0 )
      i += 1000;

    if ( i >= 1000 )
      i = i % 1000;

    // Only these angles have values. Any other angle throws.
    if ( i == 80 )
      return 15767;

    if ( i == 830 )
      return -28680;

    throw new RuntimeException("Sin value unknown!");
  }

  public static int cos( int i )
  {
    // A quarter turn is 250 units, so cos(330) reads sin(80).
    return sin(i-250);
  }

}
