/*
 * Outcomes of LoginService's two logout methods.
 */
package com.obrato.app.services

enum class LogoutResult {
    LOGOUT_OK,
    ERROR_DEVICE,
    ERROR_NETWORK
}
