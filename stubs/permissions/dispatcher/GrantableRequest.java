// Stand-in for PermissionsDispatcher's GrantableRequest (the served 4.x does not fit the
// checked-in dispatchers): a pending request that also runs its action once granted.
package permissions.dispatcher;

public interface GrantableRequest extends PermissionRequest {
    void grant();
}
