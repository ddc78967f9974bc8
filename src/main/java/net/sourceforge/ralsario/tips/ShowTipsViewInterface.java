package net.sourceforge.ralsario.tips;

/**
 * Told when the user taps "got it" on a tip, so the next tip can follow.
 */
public interface ShowTipsViewInterface {

    void gotItClicked();
}
