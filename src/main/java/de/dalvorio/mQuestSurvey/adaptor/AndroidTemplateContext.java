package de.dalvorio.mQuestSurvey.adaptor;

import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import de.dalvorio.mQuest.base.businesslogic.impl.TemplateCoreContext;
import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;

import java.io.IOException;
import java.io.Writer;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Template context which wraps each ACL list of the {@link TemplateCoreContext} in an object offering its size and an
 * index based access lambda for the templates.
 */
public class AndroidTemplateContext extends TemplateCoreContext {

    /**
     * Rebuilt by addACLS on every call, holding one wrapper per key of the inherited acl map.
     */
    Map<String, TemplateContextACL> acls;

    /**
     * Replaces any earlier map, so wrappers from a previous call are dropped. Each wrapper shares
     * the list object held in acl instead of copying it.
     */
    public void addACLS() {
        acls = new Hashtable<String, TemplateContextACL>();
        for (Map.Entry<String, List<IAclBaseObject>> acl : this.acl.entrySet()) {
            acls.put(acl.getKey(), new TemplateContextACL(acl.getValue()));
        }
    }

    private class TemplateContextACL {

        List<IAclBaseObject> list;
        int size;

        public TemplateContextACL(List<IAclBaseObject> list) {
            this.list = list;
            // The size is captured once here, so entries added to or removed from the list later
            // do not change it.
            this.size = list.size();
        }

        // writes the key of the list entry at the index given by the fragment
        Mustache.Lambda getAtIndex = new Mustache.Lambda() {
            @Override
            public void execute(Template.Fragment frag, Writer out) throws IOException {
                String string = frag.execute();
                try {
                    // The rendered fragment is read as a zero-based index, so "2" writes the key
                    // of the third entry. Non-numeric text writes "Error"; an index outside the
                    // list is not caught here.
                    int entry = Integer.parseInt(string);
                    out.write(list.get(entry).getKey());
                } catch (NumberFormatException e) {
                    out.write("Error");
                }
            }
        };

    }

}
