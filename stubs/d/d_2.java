/*
 * Stand-in for AndroidX AppCompatActivity under its compiled name d.d_2. The app needs nothing of
 * it beyond the fragment host it inherits.
 */
package d;

public class d_2 extends androidx.fragment.app.q_2
{
}
