/*
 * Picasso load callback that makes the target ImageView visible only after its image has loaded; a
 * failed load leaves the view as it was.
 */
package br.com.ralratro.mobitsplaza;

import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;

public final class TrailerImageCallback implements Callback
{
    public final ImageView imageView;
    
    public TrailerImageCallback( ImageView view )
    {
        this.imageView = view;
    }

    @Override
    public final void onError(Exception e)
    {
    }

    @Override
    public final void onSuccess()
    {
    	this.imageView.setVisibility( View.VISIBLE );
    }
}
