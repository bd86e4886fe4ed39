package android.databinding;

/**
 * Stand-in for the interface the data binding compiler generates: one getter per class holding
 * BindingAdapters. This app has none, so it is empty; the bindings only pass it on.
 */
public interface DataBindingComponent {
}
