/*
 * Callback taking a list of cart data containers and a list position.
 */
package edu.evsanix.UAgenda.UAgenda;

import java.util.ArrayList;

interface SnackbarUndoCallback {
    void snackbarUndoClicked(ArrayList<CartDataContainer> undoData, int listPosition);
}
