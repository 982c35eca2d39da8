package hints;

import android.view.View;
import android.widget.Toast;

/**
 * Long-pressing a button shows its hint text (a string resource) in a short toast.
 */
public class HintLongClickListener implements View.OnLongClickListener
{
    public final int hint;

    public HintLongClickListener(int hint)
    {
        this.hint = hint;
    }

    @Override
    public boolean onLongClick(View view)
    {
        Toast.makeText(view.getContext(), hint, Toast.LENGTH_SHORT).show();
        return true;
    }
}
