package elreno.view.card;

import elreno.domain.Action;

/**
 * A view or screen that shows action buttons. A null action passed to setAction removes the
 * shown ones.
 */
public interface Actionable {

    void addAction(Action action);

    void setAction(Action action);

    void clearActions();
}
