package app.actions2;

/**
 * Marks the life of an ActivityComponent: one is made for each component, through ProviderFactory,
 * and kept by its memoizing provider.
 */
public final class RetainedLifecycle {
}
