// Stand-in for DBFlow 3's Select (com.raizlabs.android.dbflow.sql.language): the SELECT list.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.Model;

/**
 * No distinct() is offered here, unlike DBFlow's Select.
 */
public class Select {

    private final IProperty[] properties;

    public Select(IProperty... properties) {
        this.properties = properties;
    }

    public <TModel extends Model> From<TModel> from(Class<TModel> table) {
        StringBuilder head = new StringBuilder("SELECT ");
        if (properties == null || properties.length == 0) {
            head.append('*');
        } else {
            for (int i = 0; i < properties.length; i++) {
                head.append(i > 0 ? "," : "").append(properties[i].getQuery());
            }
        }
        return new From<>(head.toString(), table);
    }
}
