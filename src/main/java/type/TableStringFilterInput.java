package type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.InputType;

import java.io.IOException;

import javax.annotation.Nullable;

/**
 * String comparison used by the item filter inputs. An absent eq is left out of the request; a
 * defined one is sent, even when its value is null.
 */
public final class TableStringFilterInput implements InputType {
  private final Input<String> eq;

  TableStringFilterInput(Input<String> eq) {
    this.eq = eq;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        if (TableStringFilterInput.this.eq.defined) {
          writer.writeString("eq", TableStringFilterInput.this.eq.value);
        }
      }
    };
  }

  public static final class Builder {
    private Input<String> eq = Input.absent();

    Builder() {
    }

    public Builder eq(@Nullable String eq) {
      this.eq = Input.fromNullable(eq);
      return this;
    }

    public TableStringFilterInput build() {
      return new TableStringFilterInput(eq);
    }
  }
}
