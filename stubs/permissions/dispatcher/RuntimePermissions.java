// Stand-in for PermissionsDispatcher's @RuntimePermissions (the served 4.x does not fit the
// checked-in dispatchers): marks a screen that has a hand-written *PermissionsDispatcher.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {
}
