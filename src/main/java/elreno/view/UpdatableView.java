package elreno.view;

/**
 * A view that can be bound again to new data, e.g. when a recycled row is reused.
 */
public interface UpdatableView<T> {
    void update(T data);
}
