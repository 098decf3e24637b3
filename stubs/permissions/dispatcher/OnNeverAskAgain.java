// Stand-in for PermissionsDispatcher's @OnNeverAskAgain (the served 4.x does not fit the checked-in
// dispatchers): marks a method for the hand-written *PermissionsDispatcher; nothing reads it.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnNeverAskAgain {
    String[] value();
}
