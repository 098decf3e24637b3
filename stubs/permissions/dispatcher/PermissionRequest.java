// Stand-in for PermissionsDispatcher's PermissionRequest (the served 4.x does not fit the
// checked-in dispatchers): handed to a rationale, which then asks again or gives up.
package permissions.dispatcher;

public interface PermissionRequest {
    void proceed();

    void cancel();
}
