package type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.InputType;

import java.io.IOException;

import javax.annotation.Nullable;

/**
 * Integer comparison used by the item filter inputs. An absent eq is left out of the request; a
 * defined one is sent, even when its value is null.
 */
public final class TableIntFilterInput implements InputType {
  private final Input<Integer> eq;

  TableIntFilterInput(Input<Integer> eq) {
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
        if (TableIntFilterInput.this.eq.defined) {
          writer.writeInt("eq", TableIntFilterInput.this.eq.value);
        }
      }
    };
  }

  public static final class Builder {
    private Input<Integer> eq = Input.absent();

    Builder() {
    }

    public Builder eq(@Nullable Integer eq) {
      this.eq = Input.fromNullable(eq);
      return this;
    }

    public TableIntFilterInput build() {
      return new TableIntFilterInput(eq);
    }
  }
}
