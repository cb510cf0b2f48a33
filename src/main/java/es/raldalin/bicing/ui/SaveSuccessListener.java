/*
 * Adds nothing to RegisterSuccessListener; success is handled exactly the same way.
 */
package es.raldalin.bicing.ui;

class SaveSuccessListener extends RegisterSuccessListener {
	SaveSuccessListener(UserDataActivity activity) {
		super(activity);
	}
}
