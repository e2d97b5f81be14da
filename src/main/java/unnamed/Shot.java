/*
 * Advances one ball in integer fixed-point steps: each step moves it by its velocity, damps and
 * applies gravity, bounces it off a far z limit, detects the net once, and on ground contact
 * reports points to Match before bouncing. reset clears only bounceCount.
 */
package unnamed;

public class Shot
{

  private Vector3 position = new Vector3();
  private Vector3 velocity = new Vector3();
  private Match matchController;
  private boolean bounced;

  private int lastZSign, bounceCount;

  public Shot( Match m )
  {
    matchController = m;

    position.x = 0;
    position.z = -49920;
    position.y = 6400;

    velocity.x = 0;
    velocity.y = 100;
    velocity.z = -100;
  }

  public void reset()
  {
    bounceCount = 0;
  }

  public void step()
  {
    position.x += velocity.x;
    position.y += velocity.y;
    position.z += velocity.z;

    // Integer damping truncates toward zero: 100 becomes 99.
    velocity.x = velocity.x * 300 / 301;
    velocity.y = velocity.y * 300 / 301;
    velocity.z = velocity.z * 300 / 301;

    velocity.y -= 15;

    // Past the z limit the ball is clamped just inside and sent back at half speed.
    if ( position.z > 14080 )
    {
      position.z = 14079;
      velocity.z = -velocity.z/2;
      velocity.x = velocity.x/2;
      velocity.y = velocity.y/2;
    }

    if ( !bounced )
    {
      if ( lastZSign == 0 )
        lastZSign = 1;

      // Keeps z nonzero so the sign division below can't divide by zero.
      if ( position.z == 0 )
        position.z = 1;

      // Ball crossed the net plane below net height
      if ( (lastZSign / Math.abs(lastZSign)) != (position.z / Math.abs(position.z)) &&
        position.y < 1*1024 )
      {
        velocity.z = -velocity.z/10;
        velocity.x = velocity.x/2;
        velocity.y = velocity.y/2;
        position.z = 0;
        // bounced is never cleared in this class, so each Shot detects the net at most once.
        bounced = true;
        matchController.ballInNet();
      }
    }

    if ( position.y < 0 )
    {
      int fudge = 300;
      // Contact inside this box, with a 300 tolerance on each side, scores only on the second
      // contact; outside it, the second contact scores the same way, and any other contact calls
      // awardPoint with 2 and the first argument swapped.
      if ( position.x < 4160+fudge && position.x > -4160-fudge && position.z < 8320+fudge
        && position.z > -8320-fudge  )
      {
        if ( bounceCount == 1 )
        {
          if ( matchController.getSide() == 1 )
            matchController.awardPoint(2, 1);
          else
            matchController.awardPoint(1, 1);
        }
      }
      else
      {
        if ( bounceCount == 1 )
        {
          if ( matchController.getSide() == 1 )
            matchController.awardPoint(2, 1);
          else
            matchController.awardPoint(1, 1);
        }
        else
        {
          if ( matchController.getSide() == 1 )
            matchController.awardPoint(1, 2);
          else
            matchController.awardPoint(2, 2);
        }
      }

      position.y = 0;
      // The rebound keeps two thirds minus 10: -90 gives 50, while -12 gives -2, which is clamped
      // to 0 so the ball stops bouncing.
      velocity.y = -velocity.y*2/3-10;
      if ( velocity.y < 0 )
        velocity.y = 0;

      // Counted after scoring, so the first contact sees 0.
      bounceCount++;
    }

    lastZSign = position.z;
  }

  /**
   * Returns the live vector, so callers' changes move the ball.
   */
  public Vector3 getPosition()
  {
    return position;
  }

  public Vector3 getVelocity()
  {
    return velocity;
  }

  public int getBounceCount()
  {
    return bounceCount;
  }


}
