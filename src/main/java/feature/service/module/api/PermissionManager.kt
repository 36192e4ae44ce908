package feature.service.module.api

/** Placeholder the home screen keeps; the gate itself is PermissionHelperFactory's helper. */
class PermissionManager
