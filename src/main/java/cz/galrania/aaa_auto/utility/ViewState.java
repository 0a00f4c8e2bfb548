/*
 * Four display states for a screen: content, progress, offline and empty.
 */
package cz.galrania.aaa_auto.utility;

public enum ViewState {
    CONTENT, PROGRESS, OFFLINE, EMPTY
}
