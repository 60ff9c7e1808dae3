/*
 * Empty class whose toString always throws a RuntimeException.
 */
package unnamed;

public class PlaceholderStub
{
  @Override
  public java.lang.String toString() {
    throw new RuntimeException( "Stub!" );
  }
}
