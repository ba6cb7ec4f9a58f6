/*
 * Token input view whose tokens are Person objects. Each chosen Person is shown as a TokenTextView
 * inflated from the contact_token layout and labelled with the person's email. Free text the user
 * types is turned into a Person by defaultObject. The three constructors only pass through to
 * TokenCompleteTextView.
 */
package dca.com.ctrackplus.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tokenautocomplete.TokenCompleteTextView;
import dca.com.ctrackplus.R;
import dca.com.ctrackplus.bean.Person;

/**
 * @description  : This class is a custom view to show token view in layout
 */

public class ContactsCompletionView extends TokenCompleteTextView<Person> {


    public ContactsCompletionView(Context context) {
        super(context);
    }
    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View getViewForObject(Person person) {
       LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       // Passing the parent supplies layout parameters, while attachToRoot false keeps the token
       // view from being added to that parent here.
       TokenTextView view = (TokenTextView)l.inflate(R.layout.contact_token, (ViewGroup)getParent(), false);
       view.setText(person.getEmail());
       return view;
    }

    @Override
    protected Person defaultObject(String s) {
        int i = s.indexOf('@');
        if(i == -1) {
            return new Person(s, s.replace(" ", "") + "@example.com");
        } else {
            return new Person(s.substring(0, i), s);
        }
    }
}
