package com.obrato.app.services

/**
 * The result of a login attempt. LOGIN_NOT_OK, LOGIN_MFA_REQUIRED and LOGIN_MFA_INVALID come from
 * the server's 401, ERROR_ALREADY_LOGGED_IN from a different user during reauthorization.
 */
enum class LoginResult {
    LOGIN_OK,
    LOGIN_NOT_OK,
    LOGIN_MFA_REQUIRED,
    LOGIN_MFA_INVALID,
    ERROR_ALREADY_LOGGED_IN,
    ERROR_LOGIN,
    ERROR_DEVICE,
    ERROR_FCM,
    ERROR_NETWORK
}
