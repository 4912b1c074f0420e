package androidx.databinding;

/**
 * The binding component that the data binding build step would have generated. The app's binding
 * adapters are static, so it has no members.
 */
public interface DataBindingComponent {
}
