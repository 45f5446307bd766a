// Stand-in for androidx.databinding.DataBindingComponent, which the data binding compiler generates.
// The app's bindings only call static binding adapters, so the component has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
