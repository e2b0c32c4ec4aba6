/*
 * Singleton ObjectEncoder for RecordOne values, created first in the static block. That block then
 * builds FieldTag annotations numbered 1, 2 and 3, all using the default visibility. The first two
 * tags are each placed in a map keyed by their annotation type.
 */
package app.data;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

public final class ProtoEncoderOne implements ObjectEncoder {
    public static final ProtoEncoderOne INSTANCE;

    static {
        Visibility dst = Visibility.DEFAULT;
        INSTANCE = new ProtoEncoderOne();
        // Field descriptors for the tags 1 to 3.
        Annotation firstTag = new FieldTag(1, dst);
        Map firstTags = new HashMap<>();
        // Keying by annotationType lets a lookup by annotation class find this tag.
        firstTags.put(firstTag.annotationType(), firstTag);
        Collections.unmodifiableMap(new HashMap<>(firstTags));
        Annotation secondTag = new FieldTag(2, dst);
        Map secondTags = new HashMap<>();
        secondTags.put(secondTag.annotationType(), secondTag);
        Collections.unmodifiableMap(new HashMap<>(secondTags));
        FieldTag thirdTag = new FieldTag(3, dst);
        HashMap thirdTags = new HashMap<>();
        androidx.fragment.app.n_2.m(thirdTag, thirdTags, thirdTag, thirdTags);
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        // The casts fix the argument types: anything other than a RecordOne and an
        // ObjectEncoderContext fails with ClassCastException.
        RecordOne record = (RecordOne) obj;
        ObjectEncoderContext context = (ObjectEncoderContext) obj2;
        throw null;
    }
}
