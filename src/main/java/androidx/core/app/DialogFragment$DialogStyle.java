package androidx.core.app;

/**
 * Declares no members, so it carries no state or behaviour.
 */
public class DialogFragment$DialogStyle {}
