/*
 * Extends AuthService with a getter for the current AuthSession.
 */
package unnamed;

@Deprecated
public interface LegacyAuthService extends AuthService {

  public AuthSession getAuthSession();
}
