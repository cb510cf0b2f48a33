/*
 * Callback interface with one method for a successful login and one for a failed login.
 */
package es.raldalin.bicing.model;

/**
 * Told when a login that SessionManager ran has ended.
 */
public interface LoginListener {
	void onLoginSuccess();

	void onLoginError();
}
