/*
 * Adds nothing to RegisterErrorListener; failures are handled exactly the same way.
 */
package es.raldalin.bicing.ui;

class SaveErrorListener extends RegisterErrorListener {
	SaveErrorListener(UserDataActivity activity) {
		super(activity);
	}
}
