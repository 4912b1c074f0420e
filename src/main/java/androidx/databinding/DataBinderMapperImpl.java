package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by this name; the data binding build step would have
 * generated it. It hands every layout on to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.video.master.DataBinderMapperImpl());
    }
}
