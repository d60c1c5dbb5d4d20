/*
 * Builds a GraphQL input filter for Instagram item queries that has a single optional app_id
 * field. The Builder starts app_id as Input.absent(), and calling app_id replaces it with
 * Input.fromNullable. marshaller writes app_id only when it was set, as a nested object or as
 * null.
 */
package type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.InputType;

import java.io.IOException;

import javax.annotation.Nullable;

public final class TableInstagramItemFilterInput implements InputType {
  private final Input<TableStringFilterInput> app_id;

  TableInstagramItemFilterInput(Input<TableStringFilterInput> app_id) {
    this.app_id = app_id;
  }

  @Nullable
  public TableStringFilterInput app_id() {
    // Returns null both when app_id was never set and when it was set to null.
    return this.app_id.value;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        if (TableInstagramItemFilterInput.this.app_id.defined) {
          writer.writeObject("app_id", TableInstagramItemFilterInput.this.app_id.value != null ? TableInstagramItemFilterInput.this.app_id.value.marshaller() : null);
        }
      }
    };
  }

  public static final class Builder {
    private Input<TableStringFilterInput> app_id = Input.absent();

    Builder() {
    }

    /**
     * Passing null still defines the field, so the marshaller writes an explicit null for it.
     */
    public Builder app_id(@Nullable TableStringFilterInput app_id) {
      this.app_id = Input.fromNullable(app_id);
      return this;
    }

    public TableInstagramItemFilterInput build() {
      return new TableInstagramItemFilterInput(app_id);
    }
  }
}
