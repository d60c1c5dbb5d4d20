/*
 * Builds a GraphQL query for one app's YouTube items by app_id and maps the answer into Java
 * objects. A caller uses builder(), sets app_id and calls build(); the query keeps app_id in
 * Variables, which the Apollo client writes out with the query text. For the answer, the client
 * uses the Data.Mapper from responseFieldMapper(): it reads the top-level list and sends each
 * element through GetYoutubeItemsForAppId.Mapper. Each mapper reads by index into its
 * $responseFields array, so the array's order and the order of reads in map must match.
 */
package com.amazonaws.amplify.generated.graphql;

import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Query for the YouTube videos of one app. The server answers with the fields named in the
 * document; the mapper reads them back by the same names.
 */
public final class GetYoutubeItemsForAppIdQuery implements Query<GetYoutubeItemsForAppIdQuery.Data, GetYoutubeItemsForAppIdQuery.Data, GetYoutubeItemsForAppIdQuery.Variables> {
  /**
   * Each field requested here has an entry of the same name in
   * GetYoutubeItemsForAppId.$responseFields; the mapper reads the answer by those names, so both
   * lists must be changed together.
   */
  public static final String OPERATION_DEFINITION = "query GetYoutubeItemsForAppId($app_id: String!) {\n"
      + "  getYoutubeItemsForAppId(app_id: $app_id) {\n"
      + "    pub_date\n"
      + "    duration\n"
      + "    image_url\n"
      + "    like_count\n"
      + "    view_count\n"
      + "    link\n"
      + "    source\n"
      + "    title\n"
      + "  }\n"
      + "}";

  /**
   * A single instance serves all queries, since the name does not depend on app_id.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "GetYoutubeItemsForAppId";
    }
  };

  private final Variables variables;

  /**
   * Package-private, so instances come from Builder.
   */
  GetYoutubeItemsForAppIdQuery(@Nonnull String app_id) {
    this.variables = new Variables(app_id);
  }

  /**
   * The same constant for every instance, whatever app_id the query carries.
   */
  @Override
  public String operationId() {
    return "b0ae605a3a61d4998ba46c6211b868086ea63013e601f9ca7fc159dfff9f92d8";
  }

  @Override
  public String queryDocument() {
    return OPERATION_DEFINITION;
  }

  @Override
  public Variables variables() {
    return variables;
  }

  /**
   * A new Data.Mapper per call, each holding a fresh item Mapper.
   */
  @Override
  public ResponseFieldMapper<Data> responseFieldMapper() {
    return new Data.Mapper();
  }

  @Override
  public Data wrapData(Data data) {
    // Data is declared as both the raw and the wrapped type, so no conversion is done.
    return data;
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * build() passes on the app_id held at call time, the last value set; the Builder can be reused
   * to make further queries.
   */
  public static final class Builder {
    private String app_id;

    Builder() {
    }

    public Builder app_id(@Nonnull String app_id) {
      this.app_id = app_id;
      return this;
    }

    public GetYoutubeItemsForAppIdQuery build() {
      return new GetYoutubeItemsForAppIdQuery(app_id);
    }
  }

  /**
   * Stores the one input value; there is no setter, so it is fixed for the life of the query.
   */
  public static final class Variables extends Operation.Variables {
    private final @Nonnull String app_id;

    Variables(@Nonnull String app_id) {
      this.app_id = app_id;
    }

    /**
     * Writes app_id, the query's only variable.
     */
    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          // The key "app_id" matches the $app_id variable in OPERATION_DEFINITION, which the query
          // marks as required.
          writer.writeString("app_id", app_id);
        }
      };
    }
  }

  public static class Data implements Operation.Data {
    /**
     * The list field is optional, so a null list in the answer is accepted.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forList("getYoutubeItemsForAppId", "getYoutubeItemsForAppId", null, true, null)
    };

    final @Nullable List<GetYoutubeItemsForAppId> getYoutubeItemsForAppId;

    public Data(@Nullable List<GetYoutubeItemsForAppId> getYoutubeItemsForAppId) {
      this.getYoutubeItemsForAppId = getYoutubeItemsForAppId;
    }

    /**
     * Null when the server answered null for the list.
     */
    public @Nullable List<GetYoutubeItemsForAppId> getYoutubeItemsForAppId() {
      return this.getYoutubeItemsForAppId;
    }

    /**
     * The app keeps no normalized cache, so the data is never written back.
     */
    @Override
    public ResponseFieldMarshaller marshaller() {
      throw new UnsupportedOperationException();
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * One item mapper per Data.Mapper, shared by every element of the list.
       */
      final GetYoutubeItemsForAppId.Mapper getYoutubeItemsForAppIdFieldMapper = new GetYoutubeItemsForAppId.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // Each element of the JSON array is read as a nested object and turned into one
        // GetYoutubeItemsForAppId by the shared item mapper, keeping array order.
        final List<GetYoutubeItemsForAppId> getYoutubeItemsForAppId = reader.readList($responseFields[0], new ResponseReader.ListReader<GetYoutubeItemsForAppId>() {
          @Override
          public GetYoutubeItemsForAppId read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<GetYoutubeItemsForAppId>() {
              @Override
              public GetYoutubeItemsForAppId read(ResponseReader reader) {
                return getYoutubeItemsForAppIdFieldMapper.map(reader);
              }
            });
          }
        });
        return new Data(getYoutubeItemsForAppId);
      }
    }
  }

  /**
   * One item of the answer. Nullable fields are null when the server left them out or sent null.
   */
  public static class GetYoutubeItemsForAppId {
    /**
     * pub_date is the only entry marked non-optional; duration is read as a string, not a number,
     * and Mapper uses index 3 for like_count and 4 for view_count, so this order must match the
     * reads in map.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forInt("pub_date", "pub_date", null, false, null),
      ResponseField.forString("duration", "duration", null, true, null),
      ResponseField.forString("image_url", "image_url", null, true, null),
      ResponseField.forInt("like_count", "like_count", null, true, null),
      ResponseField.forInt("view_count", "view_count", null, true, null),
      ResponseField.forString("link", "link", null, true, null),
      ResponseField.forString("source", "source", null, true, null),
      ResponseField.forString("title", "title", null, true, null)
    };

    /**
     * An int, so it cannot be null, unlike the Integer counts.
     */
    final int pub_date;

    final @Nullable String duration;

    final @Nullable String image_url;

    final @Nullable Integer like_count;

    final @Nullable Integer view_count;

    final @Nullable String link;

    final @Nullable String source;

    final @Nullable String title;

    public GetYoutubeItemsForAppId(int pub_date, @Nullable String duration, @Nullable String image_url, @Nullable Integer like_count, @Nullable Integer view_count, @Nullable String link, @Nullable String source, @Nullable String title) {
      this.pub_date = pub_date;
      this.duration = duration;
      this.image_url = image_url;
      this.like_count = like_count;
      this.view_count = view_count;
      this.link = link;
      this.source = source;
      this.title = title;
    }

    public int pub_date() {
      return this.pub_date;
    }

    public @Nullable String duration() {
      return this.duration;
    }

    public @Nullable String image_url() {
      return this.image_url;
    }

    public @Nullable Integer like_count() {
      return this.like_count;
    }

    public @Nullable Integer view_count() {
      return this.view_count;
    }

    public @Nullable String link() {
      return this.link;
    }

    public @Nullable String source() {
      return this.source;
    }

    public @Nullable String title() {
      return this.title;
    }

    public static final class Mapper implements ResponseFieldMapper<GetYoutubeItemsForAppId> {
      @Override
      public GetYoutubeItemsForAppId map(ResponseReader reader) {
        // readInt yields an Integer that is unboxed into the int, so a null pub_date throws
        // NullPointerException here and no item is made.
        final int pub_date = reader.readInt($responseFields[0]);
        final String duration = reader.readString($responseFields[1]);
        final String image_url = reader.readString($responseFields[2]);
        // like_count and view_count stay Integer, so an absent count is kept as null, not 0.
        final Integer like_count = reader.readInt($responseFields[3]);
        final Integer view_count = reader.readInt($responseFields[4]);
        final String link = reader.readString($responseFields[5]);
        final String source = reader.readString($responseFields[6]);
        final String title = reader.readString($responseFields[7]);
        return new GetYoutubeItemsForAppId(pub_date, duration, image_url, like_count, view_count, link, source, title);
      }
    }
  }
}
