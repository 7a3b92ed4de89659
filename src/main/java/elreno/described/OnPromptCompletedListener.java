package elreno.described;

/**
 * Told whether at least one response of a screen prompt is selected, each time that may have
 * changed.
 */
public interface OnPromptCompletedListener
{
	void onPromptCompleted(boolean selected);
} //interface OnPromptCompletedListener
